package com.tech.golosomenyalka.utils.smsOrder;

import com.tech.golosomenyalka.model.SmsOrderInfo;

/**
 * Интерфейс слушателя запроса заказа.
 *
 */
public interface IOrderListener {
	/**
	 * Вызывается по окончанию выполнения запроса.
	 * @param orderInfo результат запроса
	 */
	public void result(SmsOrderInfo orderInfo);
}
