/*
 * Registers the Upload File node. One node definition is built when the class loads, and every
 * instance of this factory hands that same definition to the base factory. The node reads
 * configuration on its input port, writes a result table, and passes the configuration on to a
 * second output port. Configure and execute run the shared HTTP request model, which builds its
 * request from the upload-file parameters class.
 */
package com.bratavan.nodes.runner.operation.uploadfile;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class UploadFileNodeFactory extends DefaultNodeFactory {

    /**
     * Static, so the description, ports and parameters class are built once and shared. The first
     * keyword is the operation id that the parameters class also uses to find extension response
     * mappers.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Upload File") //
            .icon("../../node.png") //
            .shortDescription("Upload a new file.") //
            .fullDescription("\n") //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE) //
            ) //
            .model(model -> model //
                    .parametersClass(UploadFileNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute) //
            ) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("UploadFile", "POST /file/upload");

    public UploadFileNodeFactory() {
        super(NODE);
    }

}
