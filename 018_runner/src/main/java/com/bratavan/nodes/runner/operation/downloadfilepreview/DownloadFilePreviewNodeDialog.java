/*
 * Builds the Options tab of a node dialog with three rows (ID, an optional attachment flag and a
 * result format), and copies values between those Swing fields and a
 * DownloadFilePreviewNodeSettings instance. The dialog framework calls loadSettingsFrom to fill
 * the fields and saveSettingsTo to read them back. Both calls go through the one nodeSettings
 * object, which validates the values and reads and writes the NodeSettings. The attachment row has
 * two checkboxes: attachmentEnabled decides whether the attachment value box can be edited, and
 * updateComponents applies that after every toggle and every load.
 */
package com.bratavan.nodes.runner.operation.downloadfilepreview;

import com.bratavan.nodes.runner.LabelButton;
import com.bratavan.nodes.runner.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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

class DownloadFilePreviewNodeDialog extends NodeDialogPane {
    /**
     * The same settings object is reused for every load and save; when saving, the fields are
     * copied into it, and when loading, it is copied into the fields.
     */
    private final DownloadFilePreviewNodeSettings nodeSettings = new DownloadFilePreviewNodeSettings();

    private JTextField id;
    private JCheckBox attachment;
    private JCheckBox attachmentEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    DownloadFilePreviewNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object serves every cell, because GridBagLayout copies the constraints
        // on each add, so each row resets gridx, weightx, fill and anchor before placing its first
        // cell.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // first line:
        c.gridy = 0;

        // input parameter "id"
        c.gridx = 0;
        // The label column takes no extra width and is right-aligned, so each label sits next to
        // its control.
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label = new LabelButton("ID:");
        panel.add(label, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // This blank placeholder fills the middle column, which the attachment row uses for its
        // enable checkbox, so every row keeps the same three-column grid.
        panel.add(new JLabel(""), c);
        c.gridx++;
        // Only the third column takes extra width (weight 1.0), and it stretches horizontally as
        // the dialog widens.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        id = new JTextField(30);
        panel.add(id, c);
        c.gridy++;

        // input parameter "attachment"
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton attachmentLabel = new LabelButton("Attachment:");
        panel.add(attachmentLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        attachmentEnabled = new JCheckBox();
        attachmentEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the enable checkbox; setSelected fires no action event, so
        // updateComponents must be called here directly.
        attachmentLabel.addActionListener(e -> {
            attachmentEnabled.setSelected(!attachmentEnabled.isSelected());
            updateComponents();
        });
        panel.add(attachmentEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Holds the attachment value itself, and is editable only while attachmentEnabled is
        // ticked.
        attachment = new JCheckBox("true");
        panel.add(attachment, c);
        c.gridy++;

        // parameter "resultFormat":
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Offers the fixed MAPPERS list, and the ResponseMapper renderer decides how each entry is
        // drawn.
        resultFormat = new JComboBox<>(DownloadFilePreviewNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        attachment.setEnabled(attachmentEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.id(id.getText());
        // The value and its enable flag are both stored, whether or not the value checkbox is
        // currently disabled.
        nodeSettings.attachment(attachment.isSelected());
        nodeSettings.attachmentEnabled(attachmentEnabled.isSelected());
        // The chosen mapper is stored by its identifier; the cast relies on the combo box holding
        // only the ResponseMapper items from MAPPERS.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before the write, so the settings reach the NodeSettings object only
        // after validateSettings returns normally.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
    throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        id.setText(nodeSettings.id());
        attachment.setSelected(nodeSettings.attachment());
        attachmentEnabled.setSelected(nodeSettings.attachmentEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // setSelected above fires no action event, so the attachment checkbox's enabled state is
        // refreshed here once both flags are in place.
        updateComponents();
    }
}
