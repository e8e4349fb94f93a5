/*
 * Empty interface that only serves as a common bound type.
 */
package com.syritec.filetransform.base;

public interface BasePresenter {

}
