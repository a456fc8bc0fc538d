/*
 * Builds the settings dialog for the batch-creation node: one Options tab with a JSON editor for
 * the request body and a combo box that chooses how the response becomes a table. The dialog keeps
 * its own CreateBatchNodeSettings instance as a staging copy. loadSettingsFrom fills that copy
 * from the stored settings and then copies its values into the widgets. saveSettingsTo reads the
 * widgets back into the copy, validates it and writes it out. The combo box offers exactly the
 * entries of CreateBatchNodeSettings.MAPPERS, so a stored format can be shown only if it names one
 * of them.
 */
package com.bratavan.nodes.openai.v1.operation.createbatch;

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

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CreateBatchNodeDialog extends NodeDialogPane {

    /**
     * Staging copy between the widgets and the framework's settings objects; it is private to the
     * dialog, and the node model keeps a separate instance.
     */
    private final CreateBatchNodeSettings nodeSettings;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    CreateBatchNodeDialog() {
        this.nodeSettings = new CreateBatchNodeSettings();
        this.addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before adding; a value left over from the previous cell would otherwise carry
        // into the next one. Each row has three columns: a right-aligned label, an empty spacer
        // label, and the editor, which alone takes the horizontal stretch (weightx 1).
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton label = new LabelButton("Body:");
        panel.add(label, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        // The field holds the scroll pane, not the text area; loading and saving reach the text
        // through getTextArea().
        this.body = new RTextScrollPane(textArea);
        this.body.setPreferredSize(new Dimension(400, 300));
        panel.add(this.body, c);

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
        this.resultFormat = new JComboBox<>(CreateBatchNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        // nothing to do
    }

    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        this.nodeSettings.body(this.body.getTextArea().getText());
        // The cast relies on the combo box holding only ResponseMapper items, and only the
        // mapper's identifier string is stored, not the object.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so an empty result format raises
        // InvalidSettingsException and the settings object stays untouched.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);
        this.body.getTextArea().setText(this.nodeSettings.body());
        // getResponseMapper looks the stored identifier up in MAPPERS and throws
        // NoSuchElementException when nothing matches; on a match the very array element the combo
        // box holds is selected.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        this.updateComponents();
    }
}
