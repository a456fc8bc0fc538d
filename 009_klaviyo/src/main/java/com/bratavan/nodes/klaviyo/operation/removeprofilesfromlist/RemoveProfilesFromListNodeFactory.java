/*
 * Declares a KNIME node that sends a DELETE to the list-to-profiles relationship endpoint,
 * configured entirely through one static descriptor. The descriptor connects a configuration input
 * port to a result table and a passthrough configuration output. It names
 * RemoveProfilesFromListNodeParameters as the settings class and delegates configure and execute
 * to the shared static methods of HttpRequestNodeModel. All request-specific detail therefore
 * lives in the parameters class.
 */
package com.bratavan.nodes.klaviyo.operation.removeprofilesfromlist;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class RemoveProfilesFromListNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every instance of this factory. The keywords
     * repeat the operation id and the HTTP method and path that the parameters class sends, so all
     * three must be changed together if the endpoint changes.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Remove Profiles From List")
            .icon("../../node.png")
            .shortDescription("Remove Profiles from List")
            .fullDescription("""
        			\t\t\t<p>Remove a profile from a list with the given list ID.</p>
        			<p>The provided profile will no longer receive marketing from this particular list once removed.</p>
        			<p>Removing a profile from a list will not impact the profile's <a href="https://developers.klaviyo.com/en/docs/collect_email_and_sms_consent_via_api">consent</a> status or subscription status in general.
        			To update a profile's subscription status, please use the <a href="https://developers.klaviyo.com/en/reference/unsubscribe_profiles">Unsubscribe Profiles endpoint</a>.</p>
        			<p>This endpoint accepts a maximum of 1000 profiles per call.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
        			<p><b>Scopes:</b>
        			<tt>lists:write</tt>
        			<tt>profiles:write</tt></p>
        			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/remove_profiles_from_list.json">OpenAPI Spec</a></p>
        			""")
            .sinceVersion(5, 9, 0)
            .ports(inPorts -> inPorts
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(modelBuilder -> modelBuilder.parametersClass(RemoveProfilesFromListNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords( new String [] {
        		"remove_profiles_from_list",
        		"DELETE /api/lists/{id}/relationships/profiles"
            });

    /**
     * The framework instantiates the factory through this no-argument constructor, which only
     * forwards the shared descriptor.
     */
    public RemoveProfilesFromListNodeFactory() {
        super(NODE);
    }

}
