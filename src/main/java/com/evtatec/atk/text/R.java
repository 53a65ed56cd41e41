package com.evtatec.atk.text;

public final class R {
	
    public static final class string {
       public static final int myscript_core_placeholder=0x7F09015E;
       public static final int myscript_text_placeholder=0x7F09015F;
    };
}
