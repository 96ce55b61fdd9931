package com.galsaza.app;

import org.ixletra.media.e;

class WAApplication$2$1 extends Thread {
    final WAApplication$2 this$1;

    WAApplication$2$1(WAApplication$2 outer) {
        this.this$1 = outer;
    }

    @Override
    public void run() {
        // Each call has its own try, so a failure in the first does not skip the second.
        try {
            e.a(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            e.a();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
