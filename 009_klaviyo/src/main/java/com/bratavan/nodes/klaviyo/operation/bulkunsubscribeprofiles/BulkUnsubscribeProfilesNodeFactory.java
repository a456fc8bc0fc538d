/*
 * Registers a workflow node that sends one fixed POST request to the profile-subscription
 * bulk-delete endpoint. A single static DefaultNode descriptor holds the name, descriptions,
 * ports, keywords and model wiring, and the public constructor passes it to DefaultNodeFactory.
 * The model reads its settings from BulkUnsubscribeProfilesNodeParameters. It delegates both
 * configure and execute to static methods of HttpRequestNodeModel, so this class builds no request
 * itself.
 */
package com.bratavan.nodes.klaviyo.operation.bulkunsubscribeprofiles;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class BulkUnsubscribeProfilesNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The ports are one
     * configuration input, then a result table, then a configuration output, in that order. The
     * keywords hold both the operation id and the HTTP method with its path, so a search for
     * either one finds the node.
     */
    private static final DefaultNode NODE =
            DefaultNode.create().name("Bulk Unsubscribe Profiles")
                    .icon("../../node.png")
                    .shortDescription("Bulk Unsubscribe Profiles")
                    .fullDescription("""
                    			<blockquote>
                    <p>\uD83D\uDEA7</p>
                    <p>Profiles not in the specified list will be globally unsubscribed. Always verify profile list membership before calling this endpoint to avoid unintended global unsubscribes.</p>
                    </blockquote>
                    <p>Unsubscribe one or more profiles from email marketing, SMS marketing, push marketing, or a combination. Learn more about <a href="https://developers.klaviyo.com/en/docs/collect_email_and_sms_consent_via_api">consent in this guide</a>.</p>
                    <p>Push tokens provided in <tt>subscriptions.push.tokens</tt> will be removed for the specified profiles.</p>
                    <p>To remove someone from a list without changing their subscription status, use <a href="https://developers.klaviyo.com/en/reference/remove_profiles_from_list">Remove Profiles from List</a>.</p>
                    <p>Maximum number of profiles per call: 100<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
                    <p><b>Scopes:</b>
                    <tt>lists:write</tt>
                    <tt>profiles:write</tt>
                    <tt>subscriptions:write</tt></p>
                    <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/bulk_unsubscribe_profiles.json">OpenAPI Spec</a></p>
                    			""")
                    .sinceVersion(5, 9, 0)
                    .ports(ports -> ports
                            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
                    ).model(model -> model.parametersClass(BulkUnsubscribeProfilesNodeParameters.class)
							.configure(HttpRequestNodeModel::configure)
							.execute(HttpRequestNodeModel::execute)
					)
                    .nodeType(NodeFactory.NodeType.Other)
                    .keywords(new String[] {"bulk_unsubscribe_profiles", "POST /api/profile-subscription-bulk-delete-jobs"});

    /**
     * Takes no arguments and only hands the shared NODE descriptor to the superclass, so every
     * instance describes the same node.
     */
    public BulkUnsubscribeProfilesNodeFactory() {
        super(NODE);
    }
}
