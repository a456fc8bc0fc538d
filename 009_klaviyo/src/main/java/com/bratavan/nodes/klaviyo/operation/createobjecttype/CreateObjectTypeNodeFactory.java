/*
 * Builds, once and at class load, the static descriptor for a node that creates an object type,
 * and hands it to the framework through the constructor. The node reads a configuration port
 * object and emits a result table. It also passes the configuration on unchanged. Configure and
 * execute are delegated to the shared HttpRequestNodeModel, and the request itself comes from
 * CreateObjectTypeNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.createobjecttype;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * The class is final and holds no state of its own; every instance shares the static NODE
 * descriptor.
 */
public final class CreateObjectTypeNodeFactory extends DefaultNodeFactory {

    // @formatter:off
    private static final DefaultNode NODE = //
            DefaultNode.create()
            .name("Create Object Type") //
            .icon("../../node.png")
            .shortDescription("Create Object Type") //
            .fullDescription(""
                    + "\t\t\t<p>Create an object type.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>\n"
                    + "<p><b>Scopes:</b>\n"
                    + "<tt>custom-objects:write</tt></p>\n"
                    + "<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_object_type.json\">OpenAPI Spec</a></p>\n")
			.sinceVersion(5, 9, 0)
                    .ports(ports -> { //
                        // The configuration output uses the same ConfigPortObject.TYPE as the
                        // input so that nodes of this family can be chained in sequence, while the
                        // table between them carries the mapped response.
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
                    .parametersClass(CreateObjectTypeNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure)//
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(new String[] { "create_object_type", "POST /api/object-types" });
    // @formatter:on

    public CreateObjectTypeNodeFactory() {
        // NODE is a static field, so it is already built before this call; the superclass creates
        // the node from that descriptor.
        super(NODE);

    }
}
