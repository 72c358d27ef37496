/*
 * Reports a width and a height, each as an int.
 */
package com.fendato.whoreact.model;

public interface ISize
{
    int width();
    int height();
}
