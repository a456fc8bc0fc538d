/*
 * Declares the node that uploads a file with a POST to /files. The node definition is built once
 * as a static DefaultNode and handed to the framework through the constructor. The node takes a
 * configuration port object in, emits the request result as a table, and passes the same
 * configuration object out so later nodes can chain from it. Settings come from
 * CreateFileNodeParameters. Configure and execute are delegated to HttpRequestNodeModel, with
 * execute prepared from the HTTP method and path given here.
 */
package com.bratavan.nodes.openai.v1.operation.createfile;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CreateFileNodeFactory extends DefaultNodeFactory {
    /**
     * The builder runs once when the class loads, so every factory instance shares this single
     * node definition. The keywords list the operation name alongside the method and path as
     * search terms.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Create File")
            .icon("../../node.png")
            .shortDescription("Upload file")
            .fullDescription("""
			\t\t\t<p>Upload a file that can be used across various endpoints. Individual files can be up to 512 MB, and the size of all files uploaded by one organization can be up to 1 TB.</p>
			<p>The Assistants API supports files up to 2 million tokens and of specific file types. See the <a href="https://platform.openai.com/docs/assistants/tools">Assistants Tools guide</a> for details.</p>
			<p>The Fine-tuning API only supports <tt>.jsonl</tt> files. The input also has certain required formats for fine-tuning <a href="https://platform.openai.com/docs/api-reference/fine-tuning/chat-input">chat</a> or <a href="https://platform.openai.com/docs/api-reference/fine-tuning/completions-input">completions</a> models.</p>
			<p>The Batch API only supports <tt>.jsonl</tt> files up to 200 MB in size. The input also has a specific required <a href="https://platform.openai.com/docs/api-reference/batch/request-input">format</a>.</p>
			<p>Please <a href="https://help.openai.com/">contact us</a> if you need to increase these storage limits.</p>
			""")
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(CreateFileNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("POST", "/files")))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("createFile", "POST /files");

    /**
     * Passes the shared static definition to DefaultNodeFactory; the constructor keeps no state of
     * its own.
     */
    public CreateFileNodeFactory() {
        super(NODE);
    }
}
