/* Stand-in for the Appboy (Braze) SDK's properties of a custom event; the app sends none. */
package com.appboy.models.outgoing;

public class AppboyProperties {
}
