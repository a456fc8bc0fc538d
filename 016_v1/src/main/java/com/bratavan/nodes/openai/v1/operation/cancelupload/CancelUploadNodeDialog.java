/*
 * Builds the options tab for the upload-cancel node and copies values between its two widgets and
 * a CancelUploadNodeSettings instance. When the dialog opens, loadSettingsFrom fills the settings
 * object from the stored settings and pushes its values into the widgets. On save, the widgets are
 * read back, validated and written out, so an empty Upload Id keeps the dialog from saving.
 */
package com.bratavan.nodes.openai.v1.operation.cancelupload;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CancelUploadNodeDialog extends NodeDialogPane {
    /**
     * Working copy that carries values between the widgets and the stored settings; the node model
     * keeps its own separate instance.
     */
    private final CancelUploadNodeSettings nodeSettings =
        new CancelUploadNodeSettings();

    private JTextField uploadId;

    private JComboBox<ResponseMapper> resultFormat;

    CancelUploadNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row is a three-column grid: a right-aligned label, an empty JLabel as spacer, and the
     * input. Only the input gets weightx 1 and horizontal fill, so it takes up any extra width
     * when the dialog is resized.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton uploadIdLabel = new LabelButton("Upload Id:");
        panel.add(uploadIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        uploadId = new JTextField(30);
        panel.add(uploadId, c);
        // Starting the next row resets column, weight, fill and anchor, because the single
        // GridBagConstraints object is reused and would otherwise carry the text field's values
        // into the label cell.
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
        // Offers exactly the entries of MAPPERS, so a stored identifier must match one of them for
        // loading to find a selection.
        resultFormat = new JComboBox<>(CancelUploadNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        // no components depend on each other
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings)
            throws InvalidSettingsException {
        nodeSettings.uploadId(uploadId.getText());
        // Only the identifier string is stored, not the mapper object; getResponseMapper later
        // resolves it back by equality.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so a failing check aborts the save and the
        // stored settings stay as they were.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings,
        PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        uploadId.setText(nodeSettings.uploadId());
        // The mapper returned is an element of the same MAPPERS array the combo box was built
        // from, so the selection matches. If no identifier matches, getResponseMapper throws
        // instead.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
