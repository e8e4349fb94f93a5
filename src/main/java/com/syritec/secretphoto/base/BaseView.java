package com.syritec.secretphoto.base;

/**
 * View基类
 * @param <T> Presenter
 */

public interface BaseView<T extends BasePresenter> {


}
