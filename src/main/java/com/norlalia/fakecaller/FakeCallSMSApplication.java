/*
 * Empty Application subclass that adds nothing to default application behaviour.
 */
package com.norlalia.fakecaller;

import android.app.Application;

public class FakeCallSMSApplication extends Application {

}
