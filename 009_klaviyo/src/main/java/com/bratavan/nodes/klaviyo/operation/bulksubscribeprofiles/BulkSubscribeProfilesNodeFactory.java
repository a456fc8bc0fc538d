/*
 * Declares the node that sends a bulk profile subscription request. One static node definition
 * gives the node its name, description and ports, and routes configure and execute to the shared
 * HttpRequestNodeModel callbacks. BulkSubscribeProfilesNodeParameters is registered as the
 * settings class. Configuration arrives on the input port and is offered again on a second output
 * so several such nodes can be chained in sequence, next to the result table. The factory holds no
 * state beyond that shared definition.
 */
package com.bratavan.nodes.klaviyo.operation.bulksubscribeprofiles;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Final, with only a no-argument constructor, so every instance the platform creates wraps the
 * same static definition.
 */
public final class BulkSubscribeProfilesNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and reused by every factory instance. The full description
     * is static HTML shown to users. The keywords hold both the operation id and the HTTP method
     * with its path, so the node can be found by searching for either. Configure and execute are
     * method references to HttpRequestNodeModel, so this node adds no request logic of its own.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Bulk Subscribe Profiles") //
        .icon("../../node.png") //
        .shortDescription("Bulk Subscribe Profiles") //
        .fullDescription("\t\t\t<p>Subscribe one or more profiles to email marketing, SMS marketing, WhatsApp, or push. If the provided list has double opt-in enabled, profiles will receive a message requiring their confirmation before subscribing. Otherwise, profiles will be immediately subscribed without receiving a confirmation message.\n"
            + "Learn more about <a href=\"https://developers.klaviyo.com/en/docs/collect_email_and_sms_consent_via_api\">consent in this guide</a>.</p>\n"
            + "<p>If a list is not provided, the opt-in process used will be determined by the <a href=\"https://www.klaviyo.com/settings/account/api-keys\">account-level default opt-in setting</a>.</p>\n"
            + "<p>To add someone to a list without changing their subscription status, use <a href=\"https://developers.klaviyo.com/en/reference/create_list_relationships\">Add Profile to List</a>.</p>\n"
            + "<p>This API will remove any <tt>UNSUBSCRIBE</tt>, <tt>SPAM_REPORT</tt> or <tt>USER_SUPPRESSED</tt> suppressions from the provided profiles. Learn more about <a href=\"https://help.klaviyo.com/hc/en-us/articles/115005246108-Understanding-suppressed-email-profiles#what-is-a-suppressed-profile-1\">suppressed profiles</a>.</p>\n"
            + "<p>Maximum number of profiles can be submitted for subscription: 1000</p>\n"
            + "<p>This endpoint now supports a <tt>historical_import</tt> flag. If this flag is set <tt>true</tt>, profiles being subscribed will bypass double opt-in emails and be subscribed immediately. They will also bypass any associated &quot;Added to list&quot; flows. This is useful for importing historical data where you have already collected consent. If <tt>historical_import</tt> is set to true, the <tt>consented_at</tt> field is required and must be in the past.</p>\n"
            + "<p>Push tokens provided in <tt>push_tokens</tt> will be registered for each profile as long as push subscriptions are consented to.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>\n"
            + "<p><b>Scopes:</b>\n"
            + "<tt>lists:write</tt>\n"
            + "<tt>profiles:write</tt>\n"
            + "<tt>subscriptions:write</tt></p>\n"
            + "<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/bulk_subscribe_profiles.json\">OpenAPI Spec</a></p>\n") //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", //
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE) //
        ) //
        .model(model -> model //
            .parametersClass(BulkSubscribeProfilesNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords(new String[] { "bulk_subscribe_profiles", "POST /api/profile-subscription-bulk-create-jobs" });

    /**
     * Constructor.
     */
    public BulkSubscribeProfilesNodeFactory() {
        // Hands the shared definition to the base class; nothing is set up per instance.
        super(NODE);
    }
}
