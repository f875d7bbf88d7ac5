/*
 * Trigger whose lifecycle and parameter methods are empty and whose getParams and getVersion
 * return null. Its only behaviour is onTriggerData, which puts a trigger id into a TriggerData
 * marked valid and hands it to the CoreLibrary singleton as a CodeTriggerEvent.
 */
package me.actv8.core.util;

import java.util.HashMap;

import me.actv8.core.impl.CoreLibrary;

import module.Trigger.TriggerInterface;
import module.Trigger.abstractClasses.AbstractTrigger;

public class DailyTrigger extends AbstractTrigger {

	@Override
	public void init(Object configuration) throws TriggerInterface.ResourceInitException {

	}

	@Override
	public void start(Object configuration) throws TriggerInterface.ResourceInitException {

	}

	@Override
	public void stop(Object configuration) {

	}

	@Override
	public void shutdown() {

	}

	@Override
	public void setParam(HashMap<String, String> param) {

	}

	@Override
	public HashMap<String, String> getParams() {
		return null;
	}

	@Override
	public String getVersion() {
		return null;
	}

	public void onTriggerData(String triggerId) {
		TriggerData triggerData = new TriggerData();
		CodeTriggerEvent event;
		triggerData.id = triggerId;
		triggerData.isValid = true;

		event = new CodeTriggerEvent(this, triggerData, true);
		// Exceptions from the library are printed and swallowed, so callers of onTriggerData never
		// see them.
		try {
			CoreLibrary.getInstance().onTriggerEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
