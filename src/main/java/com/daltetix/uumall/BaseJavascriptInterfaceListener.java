/*
 * Declares the share and shareMiniProgram callbacks that BaseJavaScriptInterface's listener
 * inherits.
 */
package com.daltetix.uumall;

interface BaseJavascriptInterfaceListener {

    void share(String json);

    void shareMiniProgram(String json);

}
