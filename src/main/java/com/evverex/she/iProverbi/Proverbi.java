package com.evverex.she.iProverbi;

import android.os.Bundle;

public class Proverbi extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProverbiStatic.init(this, savedInstanceState == null);
		//Aperto dal popup: mostra il proverbio scelto
		int index = getIntent().getIntExtra("index", -1);
		if(index != -1) {
			ProverbiStatic.setProverbio(this, index, true, true);
		}
	}
}
