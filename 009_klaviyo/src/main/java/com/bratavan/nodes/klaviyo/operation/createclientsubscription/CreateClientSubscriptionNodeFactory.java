/*
 * Declares the Create Client Subscription node for KNIME. It has one configuration input, a result
 * table and a configuration output. Everything is fixed in a static description that the
 * no-argument constructor gives to DefaultNodeFactory. The endpoint path, query parameter, header
 * and body are not set here. CreateClientSubscriptionNodeParameters supplies them, and the shared
 * HttpRequestNodeModel configure and execute methods act on them.
 */
package com.bratavan.nodes.klaviyo.operation.createclientsubscription;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * The framework instantiates this factory to create the node; it adds no members beyond the
 * constructor.
 */
public final class CreateClientSubscriptionNodeFactory extends DefaultNodeFactory {

    /**
     * Created once per class load and reused by every factory instance. The port order decides
     * indices: the table is the first output and the configuration is the second. The model names
     * only the parameters class and two shared method references, so changing the endpoint means
     * editing the parameters class rather than this builder. The keywords hold the operation id
     * and the method and path, so the node can be found under either.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Create Client Subscription")
        .icon("../../node.png")
        .shortDescription("Create Client Subscription")
        .fullDescription("""
            \t\t\t<p>Creates a subscription and consent record for email and/or SMS channels based on the provided <tt>email</tt> and <tt>phone_number</tt> attributes, respectively. One of either <tt>email</tt> or <tt>phone_number</tt> must be provided.</p>
            <p>This endpoint is specifically designed to be called from publicly-browseable, client-side environments only and requires a <a href="https://www.klaviyo.com/settings/account/api-keys">public API key (site ID)</a>. Never use a private API key with our client-side endpoints.</p>
            <p>Do not use this endpoint from server-side applications.
            To subscribe profiles from server-side applications, instead use <a href="https://developers.klaviyo.com/en/reference/subscribe_profiles">POST /api/profile-subscription-bulk-create-jobs</a>.</p>
            <p>Profiles can be opted into multiple channels: email marketing, SMS marketing, and SMS transactional. You can specify the channel(s) to subscribe the profile to by providing a subscriptions object in the profile attributes.</p>
            <p>If you include a subscriptions object, only channels in that object will be subscribed.  You can use this to update <tt>email</tt> or <tt>phone</tt> on the profile without subscribing them, for example, by setting the profile property but omitting that channel in the subscriptions object. If a subscriptions object is not provided, subscriptions are defaulted to <tt>MARKETING</tt>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>750/m</tt></p>
            <p><b>Scopes:</b>
            <tt>subscriptions:write</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_client_subscription.json">OpenAPI Spec</a></p>
            """)
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(model -> model //
            .parametersClass(CreateClientSubscriptionNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("create_client_subscription", "POST /client/subscriptions");

    /**
     * Hands the prebuilt description to the base class; nothing is computed per instance.
     */
    public CreateClientSubscriptionNodeFactory() {
        super(NODE);
    }
}
