// Stand-in for the MSA OAID SDK (a device service that no registry here serves): only what the SDK calls.
package com.bun.supplier;

public interface IdSupplier {
	String getOAID();
}
