package aidl;

/**
 * The remote surface player the FPV view can be handed (FimiH264Video.setSurfaceAIDLInterface);
 * the view declares no calls on it.
 */
public interface SurfaceAidlService {
}
