package com.youdao.control.interfaceIml;

/**
 * 
 * @ClassName: ITaskCallBack
 *
 * @desc:定时任务回调
 */
public interface ITaskCallBack
{
   /**
    * Run by Task4Request on the Timer's thread each time it fires.
    */
   public void taskRun();
}
