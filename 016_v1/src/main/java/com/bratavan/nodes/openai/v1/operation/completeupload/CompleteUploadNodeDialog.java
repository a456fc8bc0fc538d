/*
 * Builds a one-tab Swing form for completing an upload: a text field for the upload id, a JSON
 * editor with syntax highlighting for the request body, and a combo box of response mappers.
 * Loading copies stored settings into the widgets through a private CompleteUploadNodeSettings
 * instance. Saving copies the widget contents back into that instance, validates them and only
 * then writes them out. The constructor creates every widget through createOptionsPanel, so they
 * exist before any load or save call.
 */
package com.bratavan.nodes.openai.v1.operation.completeupload;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "CompleteUpload" Node.
 *
 */
class CompleteUploadNodeDialog extends NodeDialogPane {

    private final CompleteUploadNodeSettings nodeSettings = new CompleteUploadNodeSettings();

    private JTextField uploadId;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    CompleteUploadNodeDialog() {
        super();

        addTab("Options", createOptionsPanel());
    }

    /**
     * Each option is a row of three GridBag cells: a right-aligned label, an empty spacer label,
     * and the input. Only the input gets horizontal weight and fill, so it takes up any extra
     * width. The constraints object c is reused across rows, which is why every row resets gridx,
     * weightx, fill and anchor before adding its label.
     */
    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        var c = new GridBagConstraints();

        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        // Upload Id
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var uploadIdLabel = new LabelButton(
                "Upload Id:");
        panel.add(uploadIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        uploadId = new JTextField(30);
        panel.add(uploadId, c);

        // Body
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var bodyLabel = new LabelButton(
                "Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // The body editor folds code and highlights JSON, and it is given a 400x300 preferred size
        // inside its row.
        var bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        body.setPreferredSize(new Dimension(400, 300));

        panel.add(body, c);

        // Result Format
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box holds the MAPPERS instances themselves, so loading selects by mapper
        // object rather than by identifier; the renderer controls how each mapper is drawn.
        resultFormat = new JComboBox<>(CompleteUploadNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    /**
     * The widget values are pushed into the settings and validated before anything is written. An
     * empty id or body, or a body that fails the JSON schema, throws InvalidSettingsException and
     * nothing is saved.
     */
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Upload Id
        nodeSettings.uploadId(uploadId.getText());

        // Body
        nodeSettings.body(body.getTextArea().getText());

        // Result Format
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Stored settings are loaded into the instance first, so any missing key arrives in the
        // widgets as its default. Selecting the mapper goes through getResponseMapper, which
        // throws if the stored format matches no mapper.
        nodeSettings.loadSettingsFrom(settings);

        // Upload Id
        uploadId.setText(nodeSettings.uploadId());

        // Body
        body.getTextArea().setText(nodeSettings.body());

        // Result Format
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
