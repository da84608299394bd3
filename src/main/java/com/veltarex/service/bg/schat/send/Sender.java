/*
 * Sends chat messages through a SignalR hub taken from a Connector, in response to SendEvent
 * objects posted on the default greenrobot EventBus. Each event is logged, echoed locally through
 * the connector's receiver, then invoked as the hub method "Send". The SendBean reply, or an
 * invocation error, is mapped onto the event's own callback, and any failure echoes the event
 * again with is_local_send_fail set. Instances register with the bus when built, and recycle must
 * be called to unregister them.
 */
package com.veltarex.service.bg.schat.send;

import android.content.Context;

import com.veltarex.service.bg.schat.ChatUtils;
import com.veltarex.service.bg.schat.conn.Connector;

import de.greenrobot.event.EventBus;

import com.github.signalr4j.client.Action;
import com.github.signalr4j.client.ErrorCallback;
import com.github.signalr4j.client.hubs.HubProxy;

public class Sender {
	private Connector connector;

	public Sender(Context context, Connector connector) {
		this.connector = connector;
		EventBus.getDefault().register(this);
	}

	public void recycle() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers to this method by its onEvent name. A null connector leaves the event
	 * logged but neither sent, echoed nor answered. A missing hub reports the network-error text
	 * to the callback with the second flag false, then echoes the event marked as failed.
	 */
	public void onEvent(SendEvent sendEvent) {
		if (sendEvent != null) {
			ChatUtils.logSendData(sendEvent);
			if (connector != null) {
				if (connector.getHub() != null) {
					send(sendEvent, connector.getHub());
				} else {
					if (sendEvent.sendMsgCallBack != null) {
						sendEvent.sendMsgCallBack.onResult(false, false,
								"网络异常");
					}
					sendEvent.is_local_send_fail = true;
					connector.getReceiver().receiveLocal(sendEvent);
				}
			}
		}
	}

	private void send(final SendEvent sendEvent, HubProxy hub) {
		// Echoed before the hub call so the message shows locally at once; a failing status or a
		// failed call later echoes it again with is_local_send_fail set.
		connector.getReceiver().receiveLocal(sendEvent);
		hub.invoke(SendBean.class, "Send", sendEvent.to_uid, sendEvent.msg_type,
				sendEvent.msg, sendEvent.ext).done(new SendAction(sendEvent)).onError(new ErrorCallback() {
			@Override
			public void onError(Throwable error) {
				if (sendEvent.sendMsgCallBack != null) {
					sendEvent.sendMsgCallBack.onResult(false, false, "网络异常");
				}
				sendEvent.is_local_send_fail = true;
				connector.getReceiver().receiveLocal(sendEvent);
			}
		});
	}

	/**
	 * Status "-1" or "-100" fails with the login message and the second callback flag false, while
	 * "-2" fails with that flag true. Any other status, or a null result, counts as success, with
	 * no second echo. A null status throws inside the try and is reported as a failure with a null
	 * message.
	 */
	private void sendResultCallBack(SendBean result, SendEvent sendEvent) {
		SendCallBack cb = sendEvent.sendMsgCallBack;
		if (result != null) {
			try {
				if (result.status.equals("-1")
						|| result.status.equals("-100")) {
					if (sendEvent.sendMsgCallBack != null) {
						sendEvent.sendMsgCallBack.onResult(false, false,
								"发送失败了，您需要重新登录");
					}
					sendEvent.is_local_send_fail = true;
					connector.getReceiver().receiveLocal(sendEvent);
					return;
				} else if(result.status.equals("-2")){
					if (cb != null) {
						cb.onResult(false, true, "您需要重新登录");
					}
					sendEvent.is_local_send_fail = true;
					connector.getReceiver().receiveLocal(sendEvent);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (cb != null) {
					cb.onResult(false, false, null);
				}
				sendEvent.is_local_send_fail = true;
				connector.getReceiver().receiveLocal(sendEvent);
				return;
			}
		}
		if (cb != null) {
			cb.onResult(true, false, null);
		}
	}

	/**
	 * Each action holds one event, so the hub's done callback can route its reply to the message
	 * that produced it.
	 */
	public class SendAction implements Action<SendBean> {

		private SendEvent sendEvent;

		public SendAction(SendEvent sendEvent) {
			this.sendEvent = sendEvent;
		}

		@Override
		public void run(SendBean result) {
			ChatUtils.logSendCallBackData(String.valueOf(result));
			sendResultCallBack(result, sendEvent);
		}
	}
}
