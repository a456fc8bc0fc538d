/*
 * Declares a KNIME node that sends a GET request for the permissions of one fine-tuned model
 * checkpoint. The node description is built once as a static DefaultNode and handed to the
 * framework through the factory constructor. It ties together three parts: the port layout (a
 * configuration input, a result table and a configuration output), the
 * ListFineTuningCheckpointPermissionsNodeParameters settings class, and configure and execute
 * callbacks taken from HttpRequestNodeModel. The placeholder in the path template has the same
 * name as the path parameter the settings class returns, so the two must change together.
 */
package com.bratavan.nodes.openai.v1.operation.listfinetuningcheckpointpermissions;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This class provides the node factory that is used by the node extension in order to create the node.
 */
public class ListFineTuningCheckpointPermissionsNodeFactory extends DefaultNodeFactory {

    /**
     * Built in a static initializer, so every factory instance shares this one description. The
     * keywords repeat the operation id and the method plus path, so search can find the node by
     * either.
     */
    private static final DefaultNode NODE = //
            DefaultNode.create()
            .name("List Fine Tuning Checkpoint Permissions")
            .icon("../../node.png")
            .shortDescription("List checkpoint permissions")
            .fullDescription("""
            \t\t\t<p><b>NOTE:</b> This endpoint requires an <a href="../admin-api-keys">admin API key</a>.</p>
            <p>Organization owners can use this endpoint to view all permissions for a fine-tuned model checkpoint.</p>
            """
    )
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            """
                                    Configuration data (this is the same as the input port; \
                                    it is provided as passthrough for sequentially chaining nodes \
                                    to declutter your workflow connections)."""
                            , ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(ListFineTuningCheckpointPermissionsNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("GET", "/fine_tuning/checkpoints/{fine_tuned_model_checkpoint}/permissions"))
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[]{
                    "listFineTuningCheckpointPermissions",
                    "GET /fine_tuning/checkpoints/{fine_tuned_model_checkpoint}/permissions"
            })
            ;


    /**
     * Only hands the shared NODE to DefaultNodeFactory; no per-instance configuration happens
     * here.
     */
    public ListFineTuningCheckpointPermissionsNodeFactory() {
        super(NODE);
    }
}
