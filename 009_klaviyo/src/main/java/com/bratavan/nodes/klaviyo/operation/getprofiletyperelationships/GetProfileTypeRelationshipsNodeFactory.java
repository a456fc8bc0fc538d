/*
 * Declares the node that reads the profile object types related to a custom object type, with one
 * configuration input, a result table and a configuration output. Settings come from
 * GetProfileTypeRelationshipsNodeParameters, and both the configure and execute steps are
 * delegated to the shared HttpRequestNodeModel handlers. The factory holds no request logic of its
 * own; it only passes a prebuilt node definition to DefaultNodeFactory.
 */
package com.bratavan.nodes.klaviyo.operation.getprofiletyperelationships;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetProfileTypeRelationshipsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class is initialized and reused by every factory instance. The keywords
     * list both the operation id and the HTTP route as search terms.
     */
    private static final DefaultNode NODE = DefaultNode //
        .create() //
        .name("Get Profile Type Relationships")
        .icon("../../node.png") //
        .shortDescription("Get Profile Type Relationships") //
        .fullDescription("""
                \t\t\t<p>Get related profile object types for an object type<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                <p><b>Scopes:</b>
                <tt>custom-objects:read</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_profile_type_relationships.json">OpenAPI Spec</a></p>
                """) //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.",
                ConfigPortObject.TYPE) //
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(GetProfileTypeRelationshipsNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("get_profile_type_relationships",
            "GET /api/object-types/{id}/relationships/profile-object-types");

    /**
     * Node factory
     */
    public GetProfileTypeRelationshipsNodeFactory() {
        // Every instance hands over the same static definition, so creating factories repeatedly
        // builds nothing new.
        super(NODE);
    }
}
