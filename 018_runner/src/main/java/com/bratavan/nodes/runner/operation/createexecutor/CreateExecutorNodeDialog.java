/*
 * Builds a one-tab settings dialog with a JSON editor for a body text and a combo box of response
 * mappers, and moves both between those widgets and a CreateExecutorNodeSettings object. Loading
 * reads the framework's settings into that object, then copies its body and mapper into the
 * widgets. Saving goes the other way: both values are copied in, validated, and written out only
 * if validation succeeds. Both widgets are built in the constructor, so they exist before load or
 * save is called.
 */
package com.bratavan.nodes.runner.operation.createexecutor;

import com.bratavan.nodes.runner.LabelButton;
import com.bratavan.nodes.runner.ResponseMapper;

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

/**
 * <code>NodeDialog</code> for the "CreateExecutor" Node.
 *
 */
class CreateExecutorNodeDialog extends NodeDialogPane {

    /**
     * One settings object is held for the dialog's lifetime and shared by load and save.
     */
    private final CreateExecutorNodeSettings nodeSettings = new CreateExecutorNodeSettings();

    /**
     * Wraps the editor, which load and save reach through getTextArea.
     */
    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node dialog.
     */
    CreateExecutorNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Each field of this shared constraints object carries into later cells, so the order of
        // the assignments below decides the layout.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label occupies column 1, putting every field in column 2.
        panel.add(new JLabel(""), c);
        c.gridx++;
        // A weight of 1.0 in column 2 alone means all extra width goes to the editor and combo
        // box.
        c.weightx = 1.0;
        c.fill =  GridBagConstraints.HORIZONTAL;
        final RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        // JSON style only affects highlighting and folding, and any text can still be typed.
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(textArea);
        // The preferred size is 400 by 300 pixels, and horizontal fill lets the width grow while
        // the height stays at 300.
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);
        c.gridy++;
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
        c.fill =  GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(CreateExecutorNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    /** {@inheritDoc} */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The editor's full text is stored as the body without changes.
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation comes before the write, so an InvalidSettingsException aborts the save with
        // nothing written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /** {@inheritDoc} */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        body.getTextArea().setText(nodeSettings.body());
        // A mapper that equals none of the combo items leaves the current selection in place.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
