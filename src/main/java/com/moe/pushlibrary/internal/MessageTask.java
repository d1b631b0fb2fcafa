package com.moe.pushlibrary.internal;

import android.os.Message;

//Encapsulates a message request, so that if the service is not yet bound, the
//request can be saved and executed later when we get bound.
class MessageTask implements Runnable {
    final PushController controller;
    final Message message;

    MessageTask(PushController controller, Message message) {
        this.controller = controller;
        this.message = message;
    }

    @Override
    public void run() {
        // Goes back through sendMessage, so the task is queued again if still unbound or a logout
        // is running.
        controller.sendMessage(message);
    }
}
