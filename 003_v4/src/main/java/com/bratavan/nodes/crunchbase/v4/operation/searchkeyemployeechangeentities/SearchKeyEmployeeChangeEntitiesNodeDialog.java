/*
 * Builds the settings dialog for a node that posts a JSON search body. A single Options tab holds
 * a JSON editor for the request body and a combo box of response mappers. The dialog keeps its own
 * settings object as a staging copy. loadSettingsFrom fills that copy from the stored settings and
 * pushes its values into the widgets. saveSettingsTo reads the widgets back into the copy,
 * validates it and writes it out.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchkeyemployeechangeentities;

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

class SearchKeyEmployeeChangeEntitiesNodeDialog extends NodeDialogPane {

    /**
     * Staging copy only: the node model has its own separate instance, so values reach the model
     * solely through the saved settings.
     */
    private final SearchKeyEmployeeChangeEntitiesNodeSettings nodeSettings = new SearchKeyEmployeeChangeEntitiesNodeSettings();

    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    SearchKeyEmployeeChangeEntitiesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before adding; otherwise the previous cell's values would carry over into the
        // label column.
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
        // This empty label fills the middle column, so each row has three cells: a right-aligned
        // label, a spacer and a widget that takes all extra width.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0d;
        c.fill = GridBagConstraints.HORIZONTAL;
        final RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(textArea);
        // 400 by 300 is only the preferred size; the horizontal fill still lets the editor grow
        // wider with the dialog.
        body.setPreferredSize(new Dimension( 400, 300 ));
        panel.add(body, c);

        // The second row repeats the first row's label, spacer and widget pattern, so the same
        // constraint fields are reset before its first cell.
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
        c.weightx = 1.0d;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat
                = new JComboBox<>(SearchKeyEmployeeChangeEntitiesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Widget values are copied into the staging settings before validation. If the result
        // format is empty, InvalidSettingsException is thrown and nothing is written to the given
        // settings.
        nodeSettings.body(body.getTextArea().getText());
        // Only the mapper's identifier is stored; loading turns it back into a mapper by matching
        // identifiers against MAPPERS.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper throws NoSuchElementException when the stored identifier matches no
        // entry of MAPPERS, which stops the load before updateComponents runs.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
