/*
 * Runnable that calls a.access$3100 with the owner's b, a_3 and null.
 */
package com.tencent.android.tpush.service.b;

class e implements Runnable
{
  final d a_3;

  e(d owner)
  {
    a_3 = owner;
  }
  
  @Override
  public void run()
  {
    a.access$3100(this.a_3.b, this.a_3.a_3, null);
  }
}
