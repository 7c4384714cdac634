/*
 * Activity that shows the splash layout on creation and then calls the inherited init. Every other
 * method here only forwards to the same-named method of the parent game activity, so their
 * behaviour lives there.
 */
package com.pridelia.chs;

import android.os.Bundle;

public class GameActivity extends com.valvoro.webgame.GameActivity{
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires the superclass onCreate call, or the activity fails at launch.
        super.onCreate(savedInstanceState);
        // The splash view is set before init, so init runs with it already on screen.
        setContentView(R.layout.splash);
        this.init();
    }
    /**
     * Returns the parent's digest string unchanged.
     */
    public String md5(String text) {
        return super.md5(text);
    }
    public void makesign(){
        super.makesign();
    }
    public void tapjoy(){
        super.tapjoy();
    }
    public void brow() {
        super.brow();
    }
    public void brow(String url) {
        super.brow(url);
       }
    public void link() {
        super.link();
    }
    public void address() {
        super.address();
    }
    public void openfeint() {
        super.openfeint();
    }    
    public void sysupdate() {
        super.sysupdate();
    }
    public void resetbadge() {
        super.resetbadge();
    }
    public void payment(){
        super.payment();
    }     
   
    }
