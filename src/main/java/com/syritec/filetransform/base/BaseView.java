/*
 * Empty interface whose type parameter must implement BasePresenter; it declares nothing.
 */
package com.syritec.filetransform.base;

public interface BaseView<T extends BasePresenter> {

}
