/*
 * Provides the settings dialog for the organization search node: a single "Options" tab holding a
 * JSON editor for the request body and a combo box that picks how the response becomes a table.
 * The dialog keeps its own settings object as a go-between. On load, stored settings are read into
 * that object and then copied into the widgets. On save, the widgets are copied back into it,
 * validated, and only then written out, so an invalid form never reaches the stored settings.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchorganizationentities;

import com.bratavan.nodes.crunchbase.v4.LabelButton;
import com.bratavan.nodes.crunchbase.v4.ResponseMapper;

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

class SearchOrganizationEntitiesNodeDialog extends NodeDialogPane {

    /**
     * Staging copy of the node's settings, separate from the model's own instance; it only carries
     * values between the widgets and the NodeSettings passed to load and save.
     */
    private final SearchOrganizationEntitiesNodeSettings nodeSettings = new SearchOrganizationEntitiesNodeSettings();

    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;

    SearchOrganizationEntitiesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty filler in the middle grid column, so every row's label sits in column 0 and its
        // editor in column 2.
        panel.add(new JLabel(""), c);

        c.gridx++;
        // Only the editor column takes extra width, so labels keep their natural size while the
        // JSON editor stretches when the dialog is widened.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        RSyntaxTextArea bodyArea = new RSyntaxTextArea();
        bodyArea.setCodeFoldingEnabled(true);
        bodyArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyArea);
        // Gives the body editor a usable starting size of 400 by 300 pixels, since an empty text
        // area would otherwise be laid out very small.
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);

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
        // The choices come straight from the settings class's MAPPERS, so loading can select one
        // of these same mapper instances again.
        resultFormat = new JComboBox<>(SearchOrganizationEntitiesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // options
        nodeSettings.body(body.getTextArea().getText());
        // Only the chosen mapper's identifier string goes into the settings, not the mapper object
        // itself.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // If validation throws, the exception leaves this method before the next line runs, so
        // nothing is written to the settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        // options
        body.getTextArea().setText(nodeSettings.body());
        // JComboBox keeps its current selection when the given item equals none of its entries, so
        // an unknown stored format leaves the previous choice showing.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
