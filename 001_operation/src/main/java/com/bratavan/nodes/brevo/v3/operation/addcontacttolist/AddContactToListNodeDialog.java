/*
 * Builds the single "Options" tab of a node dialog with three rows: a list id spinner, a JSON body
 * editor and a response mapper combo box. The dialog keeps its own settings object.
 * loadSettingsFrom fills that object from stored settings and pushes each value into its widget.
 * saveSettingsTo copies the widgets back into it, validates it and writes it out. The widgets are
 * created in the constructor, so they exist before the framework calls either method.
 */
package com.bratavan.nodes.brevo.v3.operation.addcontacttolist;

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
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class AddContactToListNodeDialog extends NodeDialogPane {

    /**
     * A separate instance from the node model's; values pass between the two only through the
     * NodeSettings objects the framework hands in.
     */
    private final AddContactToListNodeSettings nodeSettings = new AddContactToListNodeSettings();

    private JSpinner listId;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    AddContactToListNodeDialog() {
        super();
        final Component optionsPanel = createOptionsPanel();
        addTab("Options", optionsPanel);
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before adding its label.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton listIdLabel = new LabelButton("List Id:");
        panel.add(listIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty label in column 1 of every row, which keeps the three input widgets lined up in
        // column 2.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The null minimum and maximum from the settings class leave the spinner unbounded; it
        // starts at 0 and steps by 1.
        listId = new JSpinner(new SpinnerNumberModel(AddContactToListNodeSettings.LIST_ID_DEFAULT_VALUE, AddContactToListNodeSettings.LIST_ID_MINIMUM_VALUE, AddContactToListNodeSettings.LIST_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(listId, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        final RSyntaxTextArea bodyArea = new RSyntaxTextArea();
        bodyArea.setCodeFoldingEnabled(true);
        bodyArea.setSyntaxEditingStyle("text/json");
        bodyArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyArea);
        // Horizontal fill with weightx 1 stretches the width, while the height stays at the
        // preferred 300.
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
        // Shows the shared static MAPPERS instances, so setSelectedItem in loadSettingsFrom can
        // find the object that getResponseMapper returns.
        resultFormat = new JComboBox<>(AddContactToListNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {

    }

    /**
     * Order matters: the widget values go into nodeSettings first, then validation throws if the
     * result format is empty, so nothing is written to settings in that case.
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // "listId" item settings
        nodeSettings.listId((Integer) listId.getValue());

        // "body" item settings
        nodeSettings.body(body.getTextArea().getText());

        // "resultFormat" item settings
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // validate and save settings
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Settings are loaded into nodeSettings before any widget is touched, because each widget
     * reads its value back from that object. Selecting the mapper throws NoSuchElementException if
     * the stored identifier matches no entry in MAPPERS.
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        // load settings
        nodeSettings.loadSettingsFrom(settings);

        // "listId" item settings
        listId.setValue(nodeSettings.listId());

        // "body" item settings
        body.getTextArea().setText(nodeSettings.body());

        // "resultFormat" item settings
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // update components
        updateComponents();
    }

}
