/*
 * Declares the node that sends a POST to /api/images to import an image from a URL or data URI.
 * The static NODE description wires one config input port to a result table and a passthrough
 * config output. It binds the settings to UploadImageFromUrlNodeParameters and hands configure and
 * execute to the shared HttpRequestNodeModel, so the request itself is built from the parameters
 * class.
 */
package com.bratavan.nodes.klaviyo.operation.uploadimagefromurl;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class UploadImageFromUrlNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every factory instance; the keywords let users find
     * the node by its operation id or by its HTTP method and path.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Upload Image From Url") //
        .icon("../../node.png") //
        .shortDescription("Upload Image From URL") //
        .fullDescription("\t\t\t<p>Import an image from a url or data uri.</p>\n"
            + "<p>If you want to upload an image from a file, use the Upload Image From File endpoint instead.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>100/m</tt><br/>Daily: <tt>100/d</tt></p>\n"
            + "<p><b>Scopes:</b>\n"
            + "<tt>images:write</tt></p>\n"
            + "<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/upload_image_from_url.json\">OpenAPI Spec</a></p>\n") //
        .sinceVersion(5, 9, 0) //
        .ports( //
            ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                .addOutputTable("Result",
                    "Result of the request depending on the selected <b>Result Format</b>.") //
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as"
                    + " passthrough for sequentially chaining nodes to declutter your workflow"
                    + " connections).",
                    ConfigPortObject.TYPE)) //
        .model( //
            model -> model.parametersClass(UploadImageFromUrlNodeParameters.class) //
                .configure(HttpRequestNodeModel::configure) //
                .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("upload_image_from_url", "POST /api/images");

    /**
     * Passes the prebuilt description to DefaultNodeFactory, which derives the ports, dialog and
     * model from it.
     */
    public UploadImageFromUrlNodeFactory() {
        super(NODE);
    }
}
