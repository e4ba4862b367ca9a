package app.ui.panel;

import app.state.AiRouteType;

/**
 * Provides access to the current provider.
 */
public interface ProviderHolder {
    /**
     * Returns the current provider as an AiRouteType value.
     */
    AiRouteType getProvider();
}
