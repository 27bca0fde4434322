/*
 * Runnable that calls a.access$3000 with the owner's d, b and c fields.
 */
package com.tencent.android.tpush.service.b;

class c implements Runnable {
    final b a_3;
    
    c(b owner)
    {
        a_3 = owner;
    }
	
    @Override
    public void run()
    {
        a.access$3000(this.a_3.d, this.a_3.b, this.a_3.c);
    }
}
