/*
 * Builds a one-tab options dialog with a JSON editor for the request body and a drop-down of
 * response mappers, and copies both between these widgets and a private settings object.
 * loadSettingsFrom fills that object from the stored settings and then pushes its values into the
 * widgets. saveSettingsTo runs the other way: it reads the widgets, validates, and only then
 * writes. The constructor calls createOptionsPanel, so both widgets exist before any load or save
 * runs.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchipoentities;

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
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class SearchIpoEntitiesNodeDialog extends NodeDialogPane {
    /**
     * Sits between the widgets and the framework's settings, reusing the same load, save and
     * validation code as the node model.
     */
    private final SearchIpoEntitiesNodeSettings nodeSettings = new SearchIpoEntitiesNodeSettings();
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    SearchIpoEntitiesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row uses three grid columns: a right-aligned label, an empty spacer label, and the
     * input widget. Only the widget gets horizontal weight, so it takes any extra width.
     */
    private Component createOptionsPanel() {
        final JPanel p = new JPanel(new GridBagLayout());
        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton bodyLabel = new LabelButton("Body:");
        p.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        p.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle("text/json");
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        body.setPreferredSize(new Dimension(400, 300));
        p.add(body, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        p.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        p.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Built from the shared static mapper array, so its items are the same instances that
        // getResponseMapper returns.
        resultFormat = new JComboBox<>(SearchIpoEntitiesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        p.add(resultFormat, c);
        c.gridy++;
        return p;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.body(body.getTextArea().getText());
        // Only the identifier string of the chosen mapper is kept; the settings resolve it back to
        // a mapper when needed.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation comes before writing, so an empty result format aborts the save with an
        // InvalidSettingsException and nothing is written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        body.getTextArea().setText(nodeSettings.body());
        // Selection matches because the returned mapper is an element of the same MAPPERS array
        // the combo box holds; a stored identifier with no match throws from getResponseMapper
        // instead.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
