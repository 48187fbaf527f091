/*
 * Declares open, close and error callbacks for a channel, each tagged with an Action key.
 */
package cn.selronia.airserver.common;

import cn.selronia.airserver.action.annotation.Action;
import cn.selronia.getty.channel.IChannel;

public interface IConnect<I, C extends IChannel<I>> {
     /**
      * Interface fields are implicitly static final constants, so they can serve as annotation
      * values.
      */
     String onOpen = "onOpen";

     @Action(onOpen)
     void onOpen(C channel);

     String onClose = "onClose";

     @Action(onClose)
     void onClose(C channel);

     String onError = "onError";

     @Action(onError)
     void onError(C channel, Throwable error);
}
