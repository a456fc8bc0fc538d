/*
 * Defines the node that uploads a local image file through an HTTP POST. The node's metadata, its
 * configuration input, its result table output and its configuration passthrough output are fixed
 * once in a static node description. Configure and execute are delegated to HttpRequestNodeModel.
 * The request itself is described by UploadImageFromFileNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.uploadimagefromfile;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Upload Image From File
 */
public final class UploadImageFromFileNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance, so any change here
     * affects every placement of the node. The keywords carry the operation id and the HTTP method
     * and path, which makes the node findable by them in search.
     */
    private static final DefaultNode NODE =
        DefaultNode.create()
            .name("Upload Image From File")
            .icon("../../node.png")
            .shortDescription("Upload Image From File")
            .fullDescription("""
                    \t\t\t<p>Upload an image from a file.</p>
                    <p>If you want to import an image from an existing url or a data uri, use the Upload Image From URL endpoint instead.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>100/m</tt><br/>Daily: <tt>100/d</tt></p>
                    <p><b>Scopes:</b>
                    <tt>images:write</tt></p>
                    <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/upload_image_from_url.json">OpenAPI Spec</a></p>
                    """)
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; "
                        + "it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE))
            .model(model -> model
                .parametersClass(UploadImageFromFileNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("upload_image_from_file", "POST /api/image-upload");

    /**
     * Holds no per-instance state: the constructor only hands the shared description to
     * DefaultNodeFactory.
     */
    public UploadImageFromFileNodeFactory() {
        super(NODE);
    }
}
