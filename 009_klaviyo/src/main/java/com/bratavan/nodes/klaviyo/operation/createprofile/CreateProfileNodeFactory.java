/*
 * Declares the Create Profile node for KNIME. One static DefaultNode description carries the
 * node's name, help text, ports and keywords, and the constructor hands it to DefaultNodeFactory.
 * Configure and execute both go to HttpRequestNodeModel, which reads CreateProfileNodeParameters
 * to build a POST request to /api/profiles.
 */
package com.bratavan.nodes.klaviyo.operation.createprofile;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 *
 * Create Profile
 * Create a new profile.Use the `additional-fields` parameter to include subscriptions and
 * predictive analytics data in your response.The maximum allowed payload size is 100KB.Rate
 * limits:Burst: `75/s`Steady: `750/m`Scopes:`profiles:write`
 *
 */
public final class CreateProfileNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The port calls fix the
     * port order: the configuration input first, then the Result table, then the configuration
     * passthrough output. The model part wires the settings class to the shared configure and
     * execute methods.
     */
    private static final DefaultNode NODE = DefaultNode
        .create()
        .name("Create Profile")
        .icon("../../node.png")
        .shortDescription("Create Profile")
        //@formatter:off
        .fullDescription("""
        \t\t\t<p>Create a new profile.</p>
        <p>Use the <tt>additional-fields</tt> parameter to include subscriptions and predictive analytics data in your response.</p>
        <p>The maximum allowed payload size is 100KB.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
        <p><b>Scopes:</b>
        <tt>profiles:write</tt></p>
        <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_profile.json">OpenAPI Spec</a></p>
        """)
        // @formatter:on
        .sinceVersion(5, 9, 0)
        .ports(p -> p
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
        .model(m -> m
            .parametersClass(CreateProfileNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("create_profile", "POST /api/profiles");

    /**
     * Constructor called by the framework.
     */
    public CreateProfileNodeFactory() {
        // Passes the shared static description to the superclass. The framework needs this
        // no-argument constructor to create the factory.
        super(NODE);
    }
}
