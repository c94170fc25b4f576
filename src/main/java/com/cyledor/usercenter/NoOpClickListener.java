/*
 * Dialog button listener whose click does nothing; the checker argument is ignored.
 */
package com.cyledor.usercenter;

import android.content.DialogInterface;

/**
 * 不做任何操作的监听器
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {
    NoOpClickListener(AlipayChecker checker) {
    }
    
    public void onClick(DialogInterface dialog, int which) {
        
    }
}
