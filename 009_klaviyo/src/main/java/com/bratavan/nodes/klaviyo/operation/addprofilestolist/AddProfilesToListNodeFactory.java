/*
 * Registers the node that adds profiles to a list. One static definition fixes the node's name,
 * description, ports and parameters class, and delegates configure and execute to the shared HTTP
 * request model. The configuration arriving on the input port is passed through on the second
 * output so request nodes can be chained, while the first output holds the result table shaped by
 * the chosen Result Format.
 */
package com.bratavan.nodes.klaviyo.operation.addprofilestolist;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the 'Add Profiles to List' node.
 */
public final class AddProfilesToListNodeFactory extends DefaultNodeFactory {

    /**
     * Created once per class load and reused by every factory instance. The description states a
     * limit of 1000 profiles per call, but nothing in this node checks the size of the body. The
     * keywords pair the operation id with the HTTP route for search.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Add Profiles to List")
            .icon("../../node.png")
            .shortDescription("Add Profiles to List")
            .fullDescription("""
                            \t\t\t<p>Add a profile to a list with the given list ID.</p>
                            <p>It is recommended that you use the <a href="https://developers.klaviyo.com/en/reference/subscribe_profiles">Subscribe Profiles endpoint</a> if you're trying to give a profile <a href="https://developers.klaviyo.com/en/docs/collect_email_and_sms_consent_via_api">consent</a> to receive email marketing, SMS marketing, or both.</p>
                            <p>This endpoint accepts a maximum of 1000 profiles per call.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
                            <p><b>Scopes:</b>
                            <tt>lists:write</tt>
                            <tt>profiles:write</tt></p>
                            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/add_profiles_to_list.json">OpenAPI Spec</a></p>
                            """)
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(AddProfilesToListNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("add_profiles_to_list", "POST /api/lists/{id}/relationships/profiles");

    /**
     * Constructor.
     */
    public AddProfilesToListNodeFactory() {
        // Hands the shared prebuilt definition to the base factory.
        super(NODE);
    }

}
