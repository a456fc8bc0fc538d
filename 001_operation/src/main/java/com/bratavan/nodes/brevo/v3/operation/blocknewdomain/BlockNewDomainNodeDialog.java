/*
 * Builds the node's single "Options" tab: a JSON editor for the request body and a combo box of
 * response mappers, laid out in two GridBagLayout rows. The nodeSettings instance sits between the
 * stored settings and the widgets. loadSettingsFrom fills it from storage and then pushes its
 * values into the widgets. saveSettingsTo pulls the widget values into it, validates them, and
 * only then writes them out.
 */
package com.bratavan.nodes.brevo.v3.operation.blocknewdomain;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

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
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class BlockNewDomainNodeDialog extends NodeDialogPane {

    /**
     * A working copy used only by this dialog, separate from the copy the node model holds; it
     * exists so the settings class can do the key handling and validation for both directions.
     */
    private final BlockNewDomainNodeSettings nodeSettings = new BlockNewDomainNodeSettings();
    /**
     * Assigned while the constructor builds the panel, so the field is set before the framework
     * calls loadSettingsFrom or saveSettingsTo.
     */
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    BlockNewDomainNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row has three columns: a right-aligned label in column 0, an empty JLabel spacer in
     * column 1, and the input in column 2. Only column 2 gets weightx 1, so it takes all extra
     * width when the dialog is resized.
     */
    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The editor uses JSON highlighting and code folding, and its scroll pane asks for 400x300
        // pixels. That makes the editor row much taller than the combo box row.
        final var textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(textArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);
        c.gridy++;
        // The same constraints object is reused for every cell, so weightx, fill and anchor must
        // be reset here. Otherwise the next label would inherit horizontal stretching from the
        // editor cell.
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
        // The combo box holds the very MAPPERS instances that getResponseMapper returns, so
        // setSelectedItem in loadSettingsFrom finds a matching entry.
        resultFormat = new JComboBox<>(BlockNewDomainNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // If validateSettings throws InvalidSettingsException, the method stops before
        // saveSettingsTo runs, so nothing is written for an empty result format.
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // This must run before the widgets are set, because getResponseMapper reads the
        // resultFormat just loaded. If that identifier matches no mapper, orElseThrow raises
        // NoSuchElementException.
        nodeSettings.loadSettingsFrom(settings);
        body.getTextArea().setText(nodeSettings.body());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
