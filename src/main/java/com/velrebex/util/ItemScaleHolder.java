/*
 * Exposes a float item scale through a getter and setter.
 */
package com.velrebex.util;

public interface ItemScaleHolder {
    float riftthraller$getItemScale();
    void riftthraller$setItemScale(float scale);
}
