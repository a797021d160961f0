/*
 * Tests that the mapper registered through Java's ServiceLoader reports its expected id and copies
 * the client session's "claims" note into the configured ID token claim unchanged.
 */
package com.dorrotra;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.util.Map;
import java.util.ServiceLoader;

import org.junit.Test;
import org.keycloak.models.ClientSessionContext;
import org.keycloak.models.ProtocolMapperModel;
import org.keycloak.protocol.ProtocolMapper;
import org.keycloak.protocol.oidc.mappers.OIDCIDTokenMapper;
import org.keycloak.representations.IDToken;

public class WireE2eiOidcRefreshMapperTest {

    private static ProtocolMapper load() {
        // findFirst takes whichever provider the classpath lists first; with none registered,
        // orElseThrow fails the test with NoSuchElementException.
        return ServiceLoader.load(ProtocolMapper.class).findFirst().orElseThrow();
    }

    @Test
    public void keycloakFindsTheMapper() {
        assertEquals("e2ei-keycloak-oidc-mapper", load().getId());
    }

    private static Object mapIdToken(String claimsNote) {
        ProtocolMapperModel model = new ProtocolMapperModel();
        model.setConfig(Map.of("claim.name", "keyauth_claims", "id.token.claim", "true"));
        // Deep stubs let the chained getClientSession().getNote("claims") call be stubbed without
        // mocking the client session separately.
        ClientSessionContext ctx = mock(ClientSessionContext.class, RETURNS_DEEP_STUBS);
        when(ctx.getClientSession().getNote("claims")).thenReturn(claimsNote);
        // The session and user session arguments are null, so the test passes only if the mapper
        // reads nothing from them.
        IDToken token = ((OIDCIDTokenMapper) load()).transformIDToken(new IDToken(), model, null, null, ctx);
        return token.getOtherClaims().get("keyauth_claims");
    }

    @Test
    public void idTokenCarriesTheAuthorizationRequestClaims() {
        String claims = "{\"id_token\":{\"keyauth\":{\"essential\":true,\"value\":\"k\"}}}";
        assertEquals(claims, mapIdToken(claims));
        // A null note leaves no value under the configured claim name.
        assertNull(mapIdToken(null));
    }
}
