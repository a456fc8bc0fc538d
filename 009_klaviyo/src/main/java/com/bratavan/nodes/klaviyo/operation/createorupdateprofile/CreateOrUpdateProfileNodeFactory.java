/*
 * Builds the static descriptor for a node that creates or updates a profile with a POST to
 * /api/profile-import, as its keywords state. Like the other operation nodes here, it takes a
 * configuration port object, outputs a result table and passes the configuration through
 * unchanged. Configure and execute are the shared HttpRequestNodeModel methods. Everything
 * specific to the request is supplied by CreateOrUpdateProfileNodeParameters, which is registered
 * as the parameters class.
 */
package com.bratavan.nodes.klaviyo.operation.createorupdateprofile;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Final and stateless; every instance reuses the static NODE descriptor built when the class
 * loads.
 */
public final class CreateOrUpdateProfileNodeFactory extends DefaultNodeFactory {

    // @formatter:off
    private static final DefaultNode NODE = //
            DefaultNode.create()
            .name("Create or Update Profile") //
            .icon("../../node.png")
            .shortDescription("Create or Update Profile") //
            .fullDescription(""
                    + "\t\t\t<p>Given a set of profile attributes and optionally an ID, create or update a profile.</p>\n"
                    + "<p>Returns 201 if a new profile was created, 200 if an existing profile was updated.</p>\n"
                    + "<p>Use the <tt>additional-fields</tt> parameter to include subscriptions and predictive analytics data in your response.</p>\n"
                    + "<p>Note that setting a field to <tt>null</tt> will clear out the field, whereas not including a field in your request will leave it unchanged.</p>\n"
                    + "<p>The maximum allowed payload size is 100KB.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>\n"
                    + "<p><b>Scopes:</b>\n"
                    + "<tt>profiles:write</tt></p>\n"
                    + "<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_or_update_profile.json\">OpenAPI Spec</a></p>\n")
			.sinceVersion(5, 9, 0)
                    .ports(ports -> { //
                        // The input and the pass-through output share ConfigPortObject.TYPE so
                        // several request nodes can be wired one after another from a single
                        // configuration source, with the result table as the middle port.
                        ports //
                                .addInputPort("Configuration Input", //
                                        "Configuration data.", //
                                        ConfigPortObject.TYPE) //
                                .addOutputTable("Result", //
                                        "Result of the request depending on the selected <b>Result Format</b>.") //
                                .addOutputPort("Configuration Output", //
                                        "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                                        ConfigPortObject.TYPE);
                    }) //
            .model(model -> model //
                    .parametersClass(CreateOrUpdateProfileNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure)//
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(new String[] { "create_or_update_profile", "POST /api/profile-import" });
    // @formatter:on

    public CreateOrUpdateProfileNodeFactory() {
        // Hands the prebuilt descriptor to the superclass, which derives the node's ports, dialog
        // and behaviour from it.
        super(NODE);

    }
}
