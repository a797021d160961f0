/*
 * Copies the raw "claims" note stored on the client session into the ID token under a configured
 * claim name, overriding the claim-writing step of Keycloak's hardcoded-claim mapper. The admin
 * settings for claim name and token inclusion come from a shared property list that is filled once
 * when the class loads.
 */
package com.dorrotra;

import java.util.ArrayList;
import java.util.List;

import org.jboss.logging.Logger;
import org.keycloak.models.ClientSessionContext;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.ProtocolMapperModel;
import org.keycloak.models.UserSessionModel;
import org.keycloak.protocol.oidc.mappers.HardcodedClaim;
import org.keycloak.protocol.oidc.mappers.OIDCAttributeMapperHelper;
import org.keycloak.protocol.oidc.mappers.OIDCIDTokenMapper;
import org.keycloak.provider.ProviderConfigProperty;
import org.keycloak.representations.IDToken;

public class WireE2eiOidcRefreshMapper extends HardcodedClaim implements OIDCIDTokenMapper {

    private static final Logger LOGGER = Logger.getLogger(WireE2eiOidcRefreshMapper.class);

    /**
     * Shared by every instance and filled only by the static block below, so getConfigProperties
     * returns the same list each time.
     */
    private static final List<ProviderConfigProperty> configProperties = new ArrayList<>();

    /**
     * Saved mapper configurations refer to this id, so renaming it detaches them.
     */
    public static final String PROVIDER_ID = "e2ei-keycloak-oidc-mapper";

    static {
        // Registers the claim-name setting that mapClaim later reads from the mapping model.
        OIDCAttributeMapperHelper.addTokenClaimNameConfig(configProperties);
        OIDCAttributeMapperHelper.addIncludeInTokensConfig(configProperties, WireE2eiOidcRefreshMapper.class);
    }

    public String getDisplayCategory() {
        return "Token mapper";
    }

    @Override
    public String getDisplayType() {
        return "Wire OIDC mapper for Refresh Token";
    }

    @Override
    public String getHelpText() {
        return "Adds `keyauth` & `acme_aud` in the idToken obtained through a refreshToken";
    }

    public List<ProviderConfigProperty> getConfigProperties() {
        return configProperties;
    }

    @Override
    public String getId() {
        return PROVIDER_ID;
    }

    @Override
    protected void setClaim(IDToken token, ProtocolMapperModel mappingModel, UserSessionModel userSession,
                            KeycloakSession keycloakSession, ClientSessionContext clientSessionCtx) {


        String authzClaims = clientSessionCtx.getClientSession().getNote("claims"); // retrieve claims we got from auth request
        LOGGER.info(">>> authz claims: " + authzClaims);
        // Writes the note string unchanged under the configured claim name.
        OIDCAttributeMapperHelper.mapClaim(token, mappingModel, authzClaims);
    }
}
