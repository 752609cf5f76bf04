/*
 * Plain field holder for one main-menu button, with no behaviour: view ids, menu level, position
 * in percent and pixels, size in dip, animations and the intent to launch.
 */
package com.lanvedex.outdoornavigation.mainmenu;

import android.content.Intent;
import android.view.animation.Animation;

public class GTMainMenuButton
{
    public int buttonViewId;
    public int containerViewId;
    public int menuLevelId;
    public int textViewId;
    
    public float percentPosX;
    public float percentPosY;    
    public int posX;
    public int posY;
    public int sizeInDip;
    
    public Animation appearAnim;
    public Animation disAppearAnim;
    public Animation initialAppearAnim;

    public Animation clickAnim;
    
    public Intent intent;
}
