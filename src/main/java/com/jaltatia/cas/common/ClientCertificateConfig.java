/*
 * Immutable pairing of a service name with a policy string, with value equality over both fields
 * so instances can be compared or used as set members and map keys.
 */
package com.jaltatia.cas.common;

/**
 * Client certificate configuration object
 *
 */
public class ClientCertificateConfig {
	private final String serviceName;
	private final String policy;

	
	public ClientCertificateConfig(String serviceName, String policy){
		this.policy = policy;
		this.serviceName = serviceName;
	}


	public String getPolicy() {
		return policy;
	}


	public String getServiceName() {
		return serviceName;
	}


	/**
	 * Folds both fields into the usual 31-multiplier hash, treating null as 0 to line up with
	 * equals, which accepts two nulls as equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((policy == null) ? 0 : policy.hashCode());
		result = prime * result + ((serviceName == null) ? 0 : serviceName.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null) {
			return false;
		}
		// Uses exact class comparison rather than instanceof, so a subclass instance never equals
		// a base instance.
		if (obj.getClass() != this.getClass()) {
			return false;
		}
		ClientCertificateConfig other = (ClientCertificateConfig) obj;
		if (!CommonUtils.equalsOrBothNull(policy, other.policy)) {
			return false;
		}
		if (!CommonUtils.equalsOrBothNull(serviceName, other.serviceName)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ClientCertificateConfig[serviceName=");
		sb.append(this.serviceName);
		sb.append(", policy=");
		sb.append(this.policy);
		sb.append("]");
		return sb.toString();
	}
	

}
