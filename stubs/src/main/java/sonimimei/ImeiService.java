package sonimimei;

/**
 * Stand-in for the SPCC library's IMEI service (service 14 of spcc.SpccServiceProvider), which
 * exists only on Sonim handsets. The stand-in provider hands none out.
 */
public interface ImeiService {
    /** The IMEI of the given SIM slot, or null/empty when the slot has none. */
    String getImei(int slot);
}
