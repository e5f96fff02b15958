// Stand-in for the Adobe AIR runtime's FREExtension (the AIR runtime is served nowhere):
// the interface an extension's entry class implements.
package com.adobe.fre;

public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
