package com.galsaza.app;

import java.io.File;
import java.util.List;

import org.b.a.a.d_2;
import org.b.a.a.f;
import org.ixletra.media.e;

class WAApplication$2$2 extends Thread {
    final WAApplication$2 this$1;

    WAApplication$2$2(WAApplication$2 outer) {
        this.this$1 = outer;
    }

    @Override
    public void run() {
        // d_2.a may return before its callback fires.
        d_2.a(this.this$1.this$0.getApplicationContext(), null, new f() {
            @Override
            public void a() {
            }

            @Override
            public void a(List<File> files) {
                try {
                    e.a(null);
                } catch (Exception ex) {
                    WAApplication.loadingFlag = false;
                    ex.printStackTrace();
                }

                WAApplication.loadingFlag = false;
            }
        });
        // This clears loadingFlag as soon as d_2.a returns, whether or not the callback has run.
        // The callback clears it again.
        WAApplication.loadingFlag = false;
    }
}
