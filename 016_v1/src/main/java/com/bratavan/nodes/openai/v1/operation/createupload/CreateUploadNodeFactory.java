/*
 * Declares a KNIME node that sends a POST request to /uploads to create an upload object. A static
 * DefaultNode definition sets the node's name, HTML description and ports: a configuration input,
 * a result table and a passthrough configuration output. It binds CreateUploadNodeParameters and
 * wires configure and execute to HttpRequestNodeModel with that method and path. The public
 * constructor passes the one shared definition to DefaultNodeFactory.
 */
package com.bratavan.nodes.openai.v1.operation.createupload;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CreateUploadNodeFactory extends DefaultNodeFactory  {

    /**
     * Created once at class load and shared by all instances; the full description is HTML shown
     * as node documentation, and the keywords repeat both the operation name and the method with
     * its path, so a search for either finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Create Upload")
            .icon("../../node.png")
            .shortDescription("Create upload")
            .fullDescription(
                """
			\t\t\t<p>Creates an intermediate <a href="https://platform.openai.com/docs/api-reference/uploads/object">Upload</a> object
			that you can add <a href="https://platform.openai.com/docs/api-reference/uploads/part-object">Parts</a> to.
			Currently, an Upload can accept at most 8 GB in total and expires after an
			hour after you create it.</p>
			<p>Once you complete the Upload, we will create a
			<a href="https://platform.openai.com/docs/api-reference/files/object">File</a> object that contains all the parts
			you uploaded. This File is usable in the rest of our platform as a regular
			File object.</p>
			<p>For certain <tt>purpose</tt> values, the correct <tt>mime_type</tt> must be specified.
			Please refer to documentation for the
			<a href="https://platform.openai.com/docs/assistants/tools/file-search#supported-files">supported MIME types for your use case</a>.</p>
			<p>For guidance on the proper filename extensions for each purpose, please
			follow the documentation on <a href="https://platform.openai.com/docs/api-reference/files/create">creating a
			File</a>.</p>
			"""
            )
            .ports(
                ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", """
                            Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).""", ConfigPortObject.TYPE)
            )
            .model(model -> model.parametersClass(CreateUploadNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("POST", "/uploads")))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("createUpload", "POST /uploads");

    /**
     * Takes no arguments, since the entire node definition is the static NODE.
     */
    public CreateUploadNodeFactory() {
        super(NODE);
    }
}
