/*
 * Empty marker interface, used as the upper bound for BaseView's presenter type parameter.
 */
package com.syritec.secretphoto.base;

public interface BasePresenter {



}
