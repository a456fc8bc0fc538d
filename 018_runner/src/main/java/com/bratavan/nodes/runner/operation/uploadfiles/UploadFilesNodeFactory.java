/*
 * Declares the Upload Files node as one static definition and passes it to the framework base
 * class. The node takes a configuration port and has two outputs: a result table and, per its port
 * description, the same configuration passed through for chaining. Configure and execute go to the
 * shared HttpRequestNodeModel handlers, and the request settings come from
 * UploadFilesNodeParameters.
 */
package com.bratavan.nodes.runner.operation.uploadfiles;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the Upload Files node.
 */
public final class UploadFilesNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads, so every factory instance shares this definition. The
     * keywords include the HTTP route so the node can be found by it.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Upload Files") //
        .icon("../../node.png") //
        .shortDescription("Upload one or more new files.") //
        .fullDescription("\n") //
        .sinceVersion(5, 9, 0) //
        .ports(p -> p //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result",
                    "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for "
                        + "sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE) //
        ) //
        .model(m -> m //
            .parametersClass(UploadFilesNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute) //
        ) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords(new String[]{"UploadFiles", "POST /file/uploads"});

    /**
     * Creates the factory instance.
     */
    public UploadFilesNodeFactory() {
        // The whole node comes from NODE; the constructor adds nothing of its own.
        super(NODE);
    }
}
