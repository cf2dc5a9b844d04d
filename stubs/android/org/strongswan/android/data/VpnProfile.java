/*
 * Part of the stand-in for the open-source IKEv2 VPN client's classes (org.strongswan.android),
 * which no registry serves: a VPN profile as the app's settings screens read and write it.
 */
package org.strongswan.android.data;

import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Holds a VPN profile's settings as plain fields with getters and setters that do no validation.
 * The id starts at -1 until a store assigns one, and app handling starts at SELECTED_APPS_DISABLE.
 * The selected-apps set is copied both when it is set and when it is read, so no caller shares the
 * stored set. The Integer overload of setSelectedAppsHandling indexes values() directly, so a null
 * or out-of-range ordinal throws.
 */
public class VpnProfile {
    /** Which apps use the VPN: all, all but the selected ones, or only the selected ones. */
    public enum SelectedAppsHandling {
        SELECTED_APPS_DISABLE,
        SELECTED_APPS_EXCLUDE,
        SELECTED_APPS_ONLY
    }

    private long id = -1;
    private UUID uuid;
    private String name, gateway, username, password, certificateAlias, userCertificateAlias;
    private String localId, remoteId, includedSubnets, excludedSubnets, ikeProposal, espProposal, dnsServers;
    private VpnType vpnType;
    private int mtu, port, natKeepAlive, flags, splitTunneling;
    private SelectedAppsHandling selectedAppsHandling = SelectedAppsHandling.SELECTED_APPS_DISABLE;
    private SortedSet<String> selectedApps = new TreeSet<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public VpnType getVpnType() {
        return vpnType;
    }

    public void setVpnType(VpnType vpnType) {
        this.vpnType = vpnType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCertificateAlias() {
        return certificateAlias;
    }

    public void setCertificateAlias(String certificateAlias) {
        this.certificateAlias = certificateAlias;
    }

    public String getUserCertificateAlias() {
        return userCertificateAlias;
    }

    public void setUserCertificateAlias(String userCertificateAlias) {
        this.userCertificateAlias = userCertificateAlias;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public int getMTU() {
        return mtu;
    }

    public void setMTU(int mtu) {
        this.mtu = mtu;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getNATKeepAlive() {
        return natKeepAlive;
    }

    public void setNATKeepAlive(int natKeepAlive) {
        this.natKeepAlive = natKeepAlive;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getIncludedSubnets() {
        return includedSubnets;
    }

    public void setIncludedSubnets(String includedSubnets) {
        this.includedSubnets = includedSubnets;
    }

    public String getExcludedSubnets() {
        return excludedSubnets;
    }

    public void setExcludedSubnets(String excludedSubnets) {
        this.excludedSubnets = excludedSubnets;
    }

    public int getSplitTunneling() {
        return splitTunneling;
    }

    public void setSplitTunneling(int splitTunneling) {
        this.splitTunneling = splitTunneling;
    }

    public SelectedAppsHandling getSelectedAppsHandling() {
        return selectedAppsHandling;
    }

    public void setSelectedAppsHandling(SelectedAppsHandling selectedAppsHandling) {
        this.selectedAppsHandling = selectedAppsHandling;
    }

    /** Takes the handling by its ordinal, as a settings value stores it. */
    public void setSelectedAppsHandling(Integer ordinal) {
        this.selectedAppsHandling = SelectedAppsHandling.values()[ordinal];
    }

    public SortedSet<String> getSelectedAppsSet() {
        return new TreeSet<>(selectedApps);
    }

    public void setSelectedApps(SortedSet<String> selectedApps) {
        this.selectedApps = new TreeSet<>(selectedApps);
    }

    public String getIkeProposal() {
        return ikeProposal;
    }

    public void setIkeProposal(String ikeProposal) {
        this.ikeProposal = ikeProposal;
    }

    public String getEspProposal() {
        return espProposal;
    }

    public void setEspProposal(String espProposal) {
        this.espProposal = espProposal;
    }

    public String getDnsServers() {
        return dnsServers;
    }

    public void setDnsServers(String dnsServers) {
        this.dnsServers = dnsServers;
    }
}
